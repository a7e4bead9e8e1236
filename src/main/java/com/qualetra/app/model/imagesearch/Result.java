package com.qualetra.app.model.imagesearch;

import java.util.ArrayList;

/** Detected regions (roi, numofroi of them) and the neck/top/bottom boxes, in pixels of the uploaded image. */
public class Result {
    private int numofroi;
    private ArrayList<DetectRect> roi;
    private DetectRect neck;
    private DetectRect top;
    private DetectRect bottom;

    public int getNumofroi() {
        return numofroi;
    }

    public ArrayList<DetectRect> getRoi() {
        return roi;
    }

    public DetectRect getNeck() {
        return neck;
    }

    public DetectRect getTop() {
        return top;
    }

    public DetectRect getBottom() {
        return bottom;
    }
}
