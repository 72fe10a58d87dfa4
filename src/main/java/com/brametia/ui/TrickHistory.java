/*
 * Shared static list of card arrays; null until some code assigns it.
 */
package com.brametia.ui;

import com.melvebex.Card;

import java.util.List;

public final class TrickHistory {
    public static List<Card[]> history;
}
