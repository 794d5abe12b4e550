/*
 * Unit tests of small parts under Robolectric. They cover the toolbar click listener collapsing an
 * expanded action view, the date picker button toggling between two selectors, TintedConstantState
 * building a tinted TintedDrawable and merging configuration masks, and the start flag of
 * StringSearch.indexOfChar.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.datepicker.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.click.ActivityClickListener;
import app.click.ExpandedMenuPresenter;
import app.drawable.TintedConstantState;
import app.drawable.TintedDrawable;
import app.menu.CollapsibleMenuItem;
import textutil.StringSearch;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /** A drawable that keeps the tint it is given. */
    static final class TintKeeper extends ColorDrawable {
        /**
         * Records the tint it is given instead of applying it, so that assertSame can prove
         * TintedDrawable passed the state's own objects through.
         */
        ColorStateList tint;
        PorterDuff.Mode mode;

        @Override
        public void setTintList(ColorStateList tint) {
            this.tint = tint;
        }

        @Override
        public void setTintMode(PorterDuff.Mode mode) {
            this.mode = mode;
        }
    }

    @Test
    public void theToolbarButtonCollapsesTheExpandedActionView() {
        Toolbar toolbar = new Toolbar();
        // The first click runs with no presenter and the second with a presenter that holds no
        // item; nothing is asserted, so both only need to finish without throwing.
        new ActivityClickListener(0, toolbar).onClick(null);
        toolbar.K = new ExpandedMenuPresenter();
        new ActivityClickListener(0, toolbar).onClick(null);
        SearchView searchView = new SearchView(RuntimeEnvironment.getApplication());
        // Expanding the SearchView first means the later isIconified check proves the collapse
        // reached the view's onActionViewCollapsed.
        searchView.onActionViewExpanded();
        toolbar.K.currentItem = new CollapsibleMenuItem(searchView);
        toolbar.K.currentItem.expanded = true;
        new ActivityClickListener(0, toolbar).onClick(null);
        assertFalse(toolbar.K.currentItem.expanded);
        assertTrue(searchView.isIconified());
    }

    @Test
    public void theDatePickerButtonSwitchesBetweenItsTwoSelectors() {
        c_2 calendar = new c_2();
        ActivityClickListener listener = new ActivityClickListener(5, calendar);
        // Each click toggles j: the first click gives 2 and the second gives 1 again.
        listener.onClick(null);
        assertEquals(2, calendar.j);
        listener.onClick(null);
        assertEquals(1, calendar.j);
    }

    @Test
    public void aTintedStateBuildsADrawableWithItsTint() {
        TintedConstantState state = new TintedConstantState();
        state.configChanges = 1;
        state.tintList = ColorStateList.valueOf(Color.RED);
        state.tintMode = PorterDuff.Mode.SRC_IN;
        state.constantState = new Drawable.ConstantState() {
            @Override
            public Drawable newDrawable() {
                return new TintKeeper();
            }

            @Override
            public int getChangingConfigurations() {
                return 4;
            }
        };
        TintedDrawable drawable = (TintedDrawable) state.newDrawable();
        assertSame(state.tintList, ((TintKeeper) drawable.drawable).tint);
        assertSame(PorterDuff.Mode.SRC_IN, ((TintKeeper) drawable.drawable).mode);
        // The state's own mask and the inner state's mask are combined, 1 | 4 = 5; with no inner
        // state only the own 1 remains.
        assertEquals(5, state.getChangingConfigurations());
        state.constantState = null;
        assertEquals(1, state.getChangingConfigurations());
    }

    @Test
    public void flagBit2SearchesFromTheStart() {
        // With flag value 2 set, the search starts at index 0 and finds the first 'a'; with flags
        // 0 it starts at index 2 and finds the 'a' at 3.
        assertEquals(0, StringSearch.indexOfChar("abcabc", 'a', 2, 2));
        assertEquals(3, StringSearch.indexOfChar("abcabc", 'a', 2, 0));
    }
}
