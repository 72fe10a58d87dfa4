/*
 * Tests the rules screen and the card values screen that it opens. Each test starts from open()
 * and checks page stepping through the arrows' alpha, then where VOLVER and the back key lead.
 * Mesa.tapAndFollow returns the intent a tap sent, and Mesa.siguiente gives the name of the next
 * screen's class.
 */
package com.brametia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brametia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules screen and the card values, opened from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private static ReglasActivity open() {
        return Mesa.abrir(ReglasActivity.class, "REGLAS");
    }

    @Test
    public void theArrowsStepPageByPageAndFadeAtBothEnds() {
        ReglasActivity r = open();
        View right = r.findViewById(R.id.buttonFlechaDer);
        View left = r.findViewById(R.id.buttonFlechaIzq);
        // An alpha of 0.5 marks an arrow that is faded; 1 marks one at full strength.
        assertEquals(0.5f, left.getAlpha(), 0);
        // One press moves from page 1 to page 2, so the left arrow comes back to full alpha.
        right.performClick();
        assertEquals(1f, left.getAlpha(), 0);

        // The 16th page is the last: the right arrow fades there, and the left one on the first
        for (int i = 2; i <= 15; i++) {
            // The loop presses right 14 more times. Together with the first press, that is 15
            // steps, taking page 1 to page 16.
            assertEquals(1f, right.getAlpha(), 0);
            right.performClick();
        }
        assertEquals(0.5f, right.getAlpha(), 0);
        // The counter runs from 14 down to 0, which is 15 presses and takes page 16 back to page
        // 1.
        for (int i = 14; i >= 0; i--) {
            assertEquals(1f, left.getAlpha(), 0);
            left.performClick();
        }
        assertEquals(0.5f, left.getAlpha(), 0);
        assertEquals(1f, right.getAlpha(), 0);
    }

    @Test
    public void theCardValuesOpenAndReturnToTheRules() {
        ReglasActivity r = open();
        // The intent that the rules tap sent is used to build the card values screen, so that
        // screen starts the way the tap asked.
        ValorCartasActivity v = Robolectric.buildActivity(ValorCartasActivity.class,
                Mesa.tapAndFollow(r, "VALOR DE LAS CARTAS")).setup().get();
        // The rules screen finishes when it opens the values, and VOLVER leads back to it while
        // the values screen finishes.
        assertTrue(r.isFinishing());
        assertEquals(ReglasActivity.class.getName(), Mesa.tapAndFollow(v, "VOLVER").getComponent().getClassName());
        assertTrue(v.isFinishing());

        // This one is built without an intent, yet back must still lead to the rules screen.
        v = Robolectric.buildActivity(ValorCartasActivity.class).setup().get();
        v.onBackPressed();
        assertEquals(ReglasActivity.class.getName(), Mesa.siguiente(v));
    }

    @Test
    public void volverAndBackReturnToTheMenu() {
        ReglasActivity r = open();
        // VOLVER must lead to the menu and finish the rules screen; back must lead to the menu
        // too.
        assertEquals(InicioActivity.class.getName(), Mesa.tapAndFollow(r, "VOLVER").getComponent().getClassName());
        assertTrue(r.isFinishing());

        r = open();
        r.onBackPressed();
        assertEquals(InicioActivity.class.getName(), Mesa.siguiente(r));
    }
}
