/*
 * Declares an empty public ExternalResource class holding no fields or methods.
 */
package org.junit.rules;

public class ExternalResource {

}
