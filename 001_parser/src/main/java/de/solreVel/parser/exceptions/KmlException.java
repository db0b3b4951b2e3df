/*
 * Signals a failure while building or writing KML output.
 */
package de.solreVel.parser.exceptions;

public class KmlException extends ParserException {

    public KmlException() {
    }

    public KmlException(String s) {
        super(s);
    }

}
