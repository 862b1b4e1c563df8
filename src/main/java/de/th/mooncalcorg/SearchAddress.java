/*
 * Immutable holder for one address search result: magic key, display text and isCollection flag,
 * each kept as a string, set in the constructor and read only through getters.
 */
package de.th.mooncalcorg;

/**
 * Klasse SearchAddress<br>
 * Enthält die Felder eines Suchergebnisses
 */
class SearchAddress {

    private final String magicKey;
    private final String text;
    private final String isCollection;

    SearchAddress(String magicKey, String text, String isCollection) {
        super();
        this.magicKey = magicKey;
        this.text = text;
        this.isCollection = isCollection;
    }

    String getmagicKey() {
        return this.magicKey;
    }

    String getText() {
        return this.text;
    }

    String getisCollection() {
        return this.isCollection;
    }

}
