/*
 * Declares a final class with no constants, fields or methods.
 */
package com.qualetra.app.activity;

public final class ActivityConstants {
}
