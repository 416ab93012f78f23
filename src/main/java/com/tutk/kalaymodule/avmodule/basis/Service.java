package com.tutk.kalaymodule.avmodule.basis;

/**
 * A named service of the AV module.
 */
public class Service {
    private final String name;

    public Service(String name) {
        this.name = name;
    }
}
