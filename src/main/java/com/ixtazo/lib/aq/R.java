package com.ixtazo.lib.aq;

public final class R {

    /**
     * Constructor is private to prevent the instantiation of this class.
     */
    private R() {
    }

}
