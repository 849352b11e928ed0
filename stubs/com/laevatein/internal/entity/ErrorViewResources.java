// Stand-in: the Laevatein library's error view kinds (served by no registry).
package com.laevatein.internal.entity;

public final class ErrorViewResources {
    public enum ViewType {
        DIALOG
    }
}
