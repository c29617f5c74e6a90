/*
 * One Parcelable.Creator that serves many types, chosen by the byte passed at construction.
 * createFromParcel reads that type's fields from the parcel, and newArray allocates an array of
 * the same type. Codes 0 to 17 each map to one type, and any other value falls to
 * SingleDateSelector in both methods, so the two switches must keep the same numbering. Each case
 * reads in a fixed order that has to match the order in which the matching writer wrote the
 * fields; otherwise later values come out shifted or the read fails.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.os.ResultReceiver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.material.badge.BadgeState;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.RangeDateSelector;
import com.google.android.material.datepicker.SingleDateSelector;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;

import java.util.Locale;
import java.util.Objects;

public final class ParcelableTypeCreator implements Parcelable.Creator {
    /**
     * Fixed per instance; both switches branch on it, and a value outside 0 to 17 selects the
     * default case.
     */
    public final byte type;

    public ParcelableTypeCreator(byte b) {
        this.type = b;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                int resultCode = parcel.readInt();
                Intent intent = null;
                // The result code comes first, then an int presence flag: any nonzero value means
                // an Intent follows, and zero leaves the intent null.
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel);
                }
                return new ActivityResult(resultCode, intent);
            case 1:
                // Every preset value here is overwritten by the reads below, which take each field
                // in this exact order, with the nullable Integer, Boolean and Locale values coming
                // through readSerializable.
                BadgeState.State state = new BadgeState.State();
                state.i = 255;
                state.k = -2;
                state.l = -2;
                state.m = -2;
                state.s = Boolean.TRUE;
                state.a = parcel.readInt();
                state.b = (Integer) parcel.readSerializable();
                state.c = (Integer) parcel.readSerializable();
                state.d = (Integer) parcel.readSerializable();
                state.e = (Integer) parcel.readSerializable();
                state.f = (Integer) parcel.readSerializable();
                state.g = (Integer) parcel.readSerializable();
                state.h = (Integer) parcel.readSerializable();
                state.i = parcel.readInt();
                state.j = parcel.readString();
                state.k = parcel.readInt();
                state.l = parcel.readInt();
                state.m = parcel.readInt();
                state.o = parcel.readString();
                state.p = parcel.readString();
                state.q = parcel.readInt();
                state.r = (Integer) parcel.readSerializable();
                state.t = (Integer) parcel.readSerializable();
                state.u = (Integer) parcel.readSerializable();
                state.v = (Integer) parcel.readSerializable();
                state.w = (Integer) parcel.readSerializable();
                state.x = (Integer) parcel.readSerializable();
                state.y = (Integer) parcel.readSerializable();
                state.B = (Integer) parcel.readSerializable();
                state.z = (Integer) parcel.readSerializable();
                state.A = (Integer) parcel.readSerializable();
                state.s = (Boolean) parcel.readSerializable();
                state.n = (Locale) parcel.readSerializable();
                state.C = (Boolean) parcel.readSerializable();
                state.D = (Integer) parcel.readSerializable();
                return state;
            case 2:
                // Both date validators are rebuilt from a single long read straight from the
                // parcel.
                return new DateValidatorPointBackward(parcel.readLong());
            case 3:
                return new DateValidatorPointForward(parcel.readLong());
            case 4:
                // The IntentSender must be present, so a null one throws NullPointerException
                // here; the Intent after it may be null, and the two ints follow as mask then
                // values.
                Parcelable readParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                Objects.requireNonNull(readParcelable);
                IntentSender intentSender = (IntentSender) readParcelable;
                Intent requestIntent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
                int flagsMask = parcel.readInt();
                int flagsValues = parcel.readInt();
                return new IntentSenderRequest(intentSender, requestIntent, flagsMask, flagsValues);
            case 5:
                // These types read their own fields through parcel constructors, so their field
                // order is kept in those classes.
                return new MediaBrowserCompat.MediaItem(parcel);
            case 6:
                // Converts a platform MediaDescription to the compat form; a null result from the
                // platform creator is returned as null.
                Object createFromParcel = MediaDescription.CREATOR.createFromParcel(parcel);
                if (createFromParcel == null) {
                    return null;
                }
                MediaDescription mediaDescription = (MediaDescription) createFromParcel;
                String mediaId = MediaDescriptionAccessor.getMediaId(mediaDescription);
                CharSequence title = MediaDescriptionAccessor.getTitle(mediaDescription);
                CharSequence subtitle = MediaDescriptionAccessor.getSubtitle(mediaDescription);
                CharSequence description = MediaDescriptionAccessor.getDescription(mediaDescription);
                Bitmap iconBitmap = MediaDescriptionAccessor.getIconBitmap(mediaDescription);
                Uri iconUri = MediaDescriptionAccessor.getIconUri(mediaDescription);
                Bundle extras = MediaDescriptionAccessor.getExtras(mediaDescription);
                Bundle unwrapBundle = extras != null ? LifecycleScopes.unwrapBundle(extras) : null;
                // A media URI may travel inside the extras under a fixed key; when it does, it is
                // taken out so the compat object receives it as its own argument.
                Uri uri = unwrapBundle != null ? (Uri) unwrapBundle.getParcelable("android.support.v4.media.description.MEDIA_URI") : null;
                if (uri != null) {
                    // Exactly two entries, the URI and the null-bundle marker, mean there were no
                    // real extras, so the extras become null; otherwise both helper keys are
                    // removed and the rest kept. Extras holding only those two keys give null,
                    // while a third key survives alone.
                    if (unwrapBundle.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && unwrapBundle.size() == 2) {
                        unwrapBundle = null;
                    } else {
                        unwrapBundle.remove("android.support.v4.media.description.MEDIA_URI");
                        unwrapBundle.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    }
                }
                // Without a URI in the extras, the URI comes from MediaUriResolver instead.
                if (uri == null) {
                    uri = MediaUriResolver.resolveUri(mediaDescription);
                }
                MediaDescriptionCompat mediaDescriptionCompat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, unwrapBundle, uri);
                mediaDescriptionCompat.i = mediaDescription;
                return mediaDescriptionCompat;
            case 7:
                return new MediaMetadataCompat(parcel);
            case 8:
                return new MediaSessionCompat.QueueItem(parcel);
            case 9:
                // The token wraps whatever Parcelable is read next, loaded with a null class
                // loader, which selects the default loader.
                return new MediaSessionCompat.Token(parcel.readParcelable(null));
            case 10:
                return new ParcelImpl(parcel);
            case 11:
                // The count comes first, then the key array, then the value array; readIntArray
                // and readBooleanArray throw if the stored length differs from count, and a
                // negative count fails before any keys are read.
                int booleanCount = parcel.readInt();
                ParcelableSparseBooleanArray parcelableSparseBooleanArray = new ParcelableSparseBooleanArray(booleanCount);
                int[] booleanKeys = new int[booleanCount];
                boolean[] booleanValues = new boolean[booleanCount];
                parcel.readIntArray(booleanKeys);
                parcel.readBooleanArray(booleanValues);
                // put replaces an existing key, so if a key repeats, its later value wins.
                for (int i = 0; i < booleanCount; i++) {
                    parcelableSparseBooleanArray.put(booleanKeys[i], booleanValues[i]);
                }
                return parcelableSparseBooleanArray;
            case 12:
                // Same layout as the boolean case, with an int array for the values.
                int intCount = parcel.readInt();
                ParcelableSparseIntArray parcelableSparseIntArray = new ParcelableSparseIntArray(intCount);
                int[] intKeys = new int[intCount];
                int[] intValues = new int[intCount];
                parcel.readIntArray(intKeys);
                parcel.readIntArray(intValues);
                for (int i = 0; i < intCount; i++) {
                    parcelableSparseIntArray.put(intKeys[i], intValues[i]);
                }
                return parcelableSparseIntArray;
            case 13:
                ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo();
                // The five ints are read in the order a, c, d, e, then b, and the writer has to
                // match that order.
                parcelableVolumeInfo.a = parcel.readInt();
                parcelableVolumeInfo.c = parcel.readInt();
                parcelableVolumeInfo.d = parcel.readInt();
                parcelableVolumeInfo.e = parcel.readInt();
                parcelableVolumeInfo.b = parcel.readInt();
                return parcelableVolumeInfo;
            case 14:
                return new PlaybackStateCompat(parcel);
            case 15:
                RangeDateSelector rangeDateSelector = new RangeDateSelector();
                // All four fields are cleared, then only the first two are read, each as a
                // nullable Long through readValue.
                rangeDateSelector.b = null;
                rangeDateSelector.c = null;
                rangeDateSelector.d = null;
                rangeDateSelector.e = null;
                rangeDateSelector.b = (Long) parcel.readValue(Long.class.getClassLoader());
                rangeDateSelector.c = (Long) parcel.readValue(Long.class.getClassLoader());
                return rangeDateSelector;
            case 16:
                // The int is read before the float, matching the constructor's argument order.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 17:
                ResultReceiver resultReceiver = new ResultReceiver();
                // A null binder leaves the receiver with no callback.
                IBinder readStrongBinder = parcel.readStrongBinder();
                int flags = ParcelFlags.FLAGS;
                ResultCallback resultCallback = null;
                if (readStrongBinder != null) {
                    // queryLocalInterface with the callback descriptor returns an in-process
                    // object when the binder lives here, and the instanceof check also turns away
                    // an object of another type.
                    IInterface localInterface = readStrongBinder.queryLocalInterface(ResultCallback.DESCRIPTOR);
                    if (localInterface != null && localInterface instanceof ResultCallback) {
                        resultCallback = (ResultCallback) localInterface;
                    } else {
                        // Not in the same process: talk to the binder through a proxy
                        ResultCallbackProxy proxy = new ResultCallbackProxy();
                        resultCallback = proxy;
                        proxy.remote = readStrongBinder;
                    }
                }
                resultReceiver.a = resultCallback;
                return resultReceiver;
            default:
                // Any code other than 0 to 17 lands here and reads one nullable Long.
                SingleDateSelector singleDateSelector = new SingleDateSelector();
                singleDateSelector.a = (Long) parcel.readValue(Long.class.getClassLoader());
                return singleDateSelector;
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Mirrors the codes in createFromParcel so each array's element type matches the objects
        // created for the same code.
        switch (this.type) {
            case 0:
                return new ActivityResult[i];
            case 1:
                return new BadgeState.State[i];
            case 2:
                return new DateValidatorPointBackward[i];
            case 3:
                return new DateValidatorPointForward[i];
            case 4:
                return new IntentSenderRequest[i];
            case 5:
                return new MediaBrowserCompat.MediaItem[i];
            case 6:
                return new MediaDescriptionCompat[i];
            case 7:
                return new MediaMetadataCompat[i];
            case 8:
                return new MediaSessionCompat.QueueItem[i];
            case 9:
                return new MediaSessionCompat.Token[i];
            case 10:
                return new ParcelImpl[i];
            case 11:
                return new ParcelableSparseBooleanArray[i];
            case 12:
                return new ParcelableSparseIntArray[i];
            case 13:
                return new ParcelableVolumeInfo[i];
            case 14:
                return new PlaybackStateCompat[i];
            case 15:
                return new RangeDateSelector[i];
            case 16:
                return new RatingCompat[i];
            case 17:
                return new ResultReceiver[i];
            default:
                return new SingleDateSelector[i];
        }
    }
}
