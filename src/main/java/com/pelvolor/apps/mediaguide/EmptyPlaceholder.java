/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.pelvolor.apps.mediaguide;

public class EmptyPlaceholder {
}
