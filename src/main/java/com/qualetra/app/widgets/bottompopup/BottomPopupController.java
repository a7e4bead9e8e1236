package com.qualetra.app.widgets.bottompopup;

/**
 * Controller of the bottom popups of BottomPopupActivity (which only holds a reference).
 */
public class BottomPopupController {
}
