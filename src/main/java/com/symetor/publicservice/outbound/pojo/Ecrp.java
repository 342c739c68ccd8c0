/*
 * Holds an encryption choice: algorithm, key and on/off flag. Its setters return this so they can
 * be chained, as callService does.
 */
package com.symetor.publicservice.outbound.pojo;

import com.symetor.publicservice.outbound.enumeration.SecurityEnum;

public class Ecrp {
    private SecurityEnum name;
    private String key;
    private boolean open;

    public Ecrp(SecurityEnum name, String key, boolean open) {
        this.name = name;
        // For SM4 the key passed here is dropped to null, but setKey stores any key afterwards,
        // even for SM4.
        this.key = SecurityEnum.SM4.equals(name) ? null : key;
        this.open = open;
    }

    public Ecrp() {
        this.open = false;
    }

    /**
     * name stays null after the no-arg constructor, so getName and getCode throw
     * NullPointerException until setName is called.
     */
    public String getName() {
        return name.name();
    }

    public String getCode() {
        return name.getCode();
    }

    public Ecrp setName(SecurityEnum name) {
        this.name = name;
        return this;
    }

    public String getKey() {
        return key;
    }

    public Ecrp setKey(String key) {
        this.key = key;
        return this;
    }

    public boolean isOpen() {
        return open;
    }

    public Ecrp setOpen(boolean open) {
        this.open = open;
        return this;
    }
}
