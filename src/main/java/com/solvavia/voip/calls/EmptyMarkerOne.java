package com.solvavia.voip.calls;

/**
 * Public final class that declares no fields, methods or constructors.
 */
public final class EmptyMarkerOne {
}
