/*
 * Mutable holder for a single string, kept in a public field.
 */
package app.text;

public class TextHolder {

    public TextHolder(String text) {

        this.text = text;
    }

    public String text;

}
