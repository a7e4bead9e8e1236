package com.qualetra.app.model.imagesearch;

/** Answer of the image detection API. resultCd "0000": the upload was a picture and result holds its regions. */
public class DetectImage {
    private String resultCd;
    private String imgId;
    private Result result;

    public String getResultCd() {
        return resultCd;
    }

    public String getImgId() {
        return imgId;
    }

    public Result getResult() {
        return result;
    }
}
