/*
 * Declares an empty public class with no fields, members or behavior.
 */
package com.ixvavio.farmaciasapp.io.model

public class `Cart$$ExternalSyntheticBackport0` {
}
