/*
 * Common checked exception for parse and output errors, carrying a message.
 */
package de.solreVel.parser.exceptions;

public class ParserException extends Exception {

    public ParserException() {
    }

    public ParserException(String s) {
        super(s);
    }

}
