/*
 * Signals a failure while reading a CSV network log.
 */
package de.solreVel.parser.exceptions;

public class CsvException extends ParserException{

    public CsvException() {    }

    public CsvException(String s) {
        super(s);
    }

}
