package unnamed;

public final class TaggedRunnable implements Runnable {
    public final byte tag;
    public final FilmPickerView owner;

    public TaggedRunnable(FilmPickerView owner, byte tag) {
        this.tag = tag;

        this.owner = owner;
    }

    @Override
    public final void run() {
        // Tag 0 refreshes the list. Any other tag notifies pickerState with no film id and does nothing when it is
        // null.
        switch (tag) {
            case 0:
                FilmPickerView thisL = owner;
                thisL.refreshList();
                break;
            default:
                FilmPickerView thisL2 = owner;
                kotlin.jvm.functions.Function1<? super String, kotlin.Unit> listener = thisL2.pickerState;
                if (listener != null) {
                    listener.invoke(null);
                }
                break;
        }
    }
}
