/*
 * Restart lambda that re-runs FilmRollIntroScreenKt.FilmModelIntroScreen with the arguments
 * captured at the first composition. This lets Compose recompose that screen by calling invoke
 * with a Composer.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.selrotec.data.model.FilmModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;

public final class FilmListItemComposable implements Function2 {
    public final FilmModel filmModel;
    public final Function0 onPrimaryAction;
    public final String text;
    public final Function5 itemContent;
    public final List items;
    public final boolean enabled;
    public final Function0 onSecondaryAction;
    public final Function1 onItemSelected;
    /**
     * Change-flag bits from the original call; invoke sets bit 0 and normalizes them before each
     * rerun.
     */
    public final int changed;
    /**
     * Default-argument mask, narrowed to a byte when stored and passed through as is on every
     * invocation.
     */
    public final byte defaults;

    public FilmListItemComposable(FilmModel filmModel, Function0 function0, String str, Function5 function5, List list, boolean z, Function0 function02, Function1 function1, int i, int i2) {
        this.filmModel = filmModel;
        this.onPrimaryAction = function0;
        this.text = str;
        this.itemContent = function5;
        this.items = list;
        this.enabled = z;
        this.onSecondaryAction = function02;
        this.onItemSelected = function1;
        this.changed = i;
        this.defaults = (byte) i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // OR-ing in 1 and passing the result through updateChangedFlags gives the flag form the
        // composable expects on restart; for example, captured flags of 6 become 7 before
        // normalization.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        FilmRollIntroScreenKt.FilmModelIntroScreen(this.filmModel, this.onPrimaryAction, this.text, this.itemContent, this.items, this.enabled, this.onSecondaryAction, this.onItemSelected, composer, updateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
