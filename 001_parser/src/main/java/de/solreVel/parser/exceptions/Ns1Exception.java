/*
 * Checked exception type for errors from the ns1 reader.
 */
package de.solreVel.parser.exceptions;

public class Ns1Exception extends ParserException{

    public Ns1Exception() {    }

    public Ns1Exception(String s) {
        super(s);
    }
}
