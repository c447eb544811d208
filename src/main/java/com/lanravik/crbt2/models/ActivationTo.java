package com.lanravik.crbt2.models;

/**
 * The server's answer to a sent activation: the state it stored.
 */
public class ActivationTo {

    private boolean active;
}
