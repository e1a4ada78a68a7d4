/*
 * Kinds of element a JSON stream can hold: array and object brackets, member names, scalar values
 * and the end of the document.
 */
package app.jsonstream;

public enum JsonToken {
    BEGIN_ARRAY, END_ARRAY,
    BEGIN_OBJECT, END_OBJECT,
    NAME,
    STRING, NUMBER, BOOLEAN, NULL,
    END_DOCUMENT
}
