package com.dravivo.carrefour.models;

/**
 * A career experience entry of an ECE application. The screens only create instances and keep
 * them in lists; no value is read or sent yet.
 */
public class Experience {

}
