/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtazo.twpublishing.api;

public class MinolixRestAPIClient {
}
