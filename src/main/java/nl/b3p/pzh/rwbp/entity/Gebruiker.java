package nl.b3p.pzh.rwbp.entity;

/**
 * The user who uploads a file. The parsers only pass it along.
 */
public class Gebruiker {
}
