package com.qualetra.app.model.imagesearch;

/** Image search request (gson body): the uploaded image id and the chosen regions. */
public class ImageSearchRequest {
    private String imgId;
    private DetectRect roi;
    private DetectRect neck;
    private DetectRect top;
    private DetectRect bottom;

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setRoi(DetectRect roi) {
        this.roi = roi;
    }

    public void setNeck(DetectRect neck) {
        this.neck = neck;
    }

    public void setTop(DetectRect top) {
        this.top = top;
    }

    public void setBottom(DetectRect bottom) {
        this.bottom = bottom;
    }
}
