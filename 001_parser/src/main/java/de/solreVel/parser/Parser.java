/*
 * Base type for input readers: parse yields access points, and isSupported lets SupportedFiles
 * pick a reader by file content.
 */
package de.solreVel.parser;

import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.ParserException;

import java.io.File;
import java.util.Vector;

public abstract class Parser {

    public abstract Vector<Ap> parse(File file) throws ParserException;

    public abstract boolean isSupported(File file);
}
