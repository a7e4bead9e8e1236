/*
 * Declares an empty final class with no members.
 */
package com.qualetra.app.base;

public final class BaseConstants {
}
