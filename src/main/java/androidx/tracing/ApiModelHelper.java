/*
 * Builds Android framework objects through static factory methods, each forwarding its arguments
 * unchanged to one public constructor and returning the new instance. It also provides a method
 * that does nothing and one that passes styled attribute data to a ViewPager2. The methods share
 * no state and need no order of calls.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioFocusRequest;
import android.media.AudioTrack;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.PlaybackParams;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import java.io.IOException;
import java.io.InputStream;

public final class ApiModelHelper {

  public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle() {
    return new Notification.DecoratedMediaCustomViewStyle();
  }

  /**
   * The new builder starts from the settings of the given request.
   */
  public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(AudioFocusRequest request) {
    return new AudioFocusRequest.Builder(request);
  }

  public static AudioTrack.Builder newAudioTrackBuilder() {
    return new AudioTrack.Builder();
  }

  /**
   * Reads metadata from the stream, and any IOException from reading reaches the caller.
   */
  public static ExifInterface newExifInterface(InputStream in) throws IOException {
    return new ExifInterface(in);
  }

  /**
   * Argument order matters: (1, 9) encrypts one block and then skips nine.
   */
  public static MediaCodec.CryptoInfo.Pattern newCryptoInfoPattern(
      int blocksToEncrypt, int blocksToSkip) {
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }

  public static PlaybackParams newPlaybackParams() {
    return new PlaybackParams();
  }

  public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(
      String packageName,
      int pid,
      int uid) {
    return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
  }

  public static void noop() {
  }

  public static void saveStyleableAttributeData(
      ViewPager2 viewPager2,
      Context context,
      int[] attrs,
      AttributeSet attributeSet,
      TypedArray array,
      int defaultStyle,
      int defaultStyleResource) {
    // Passes all six arguments in their given order, and returns nothing.
    viewPager2.saveAttributeDataForStyleable(
      context, attrs, attributeSet, array, defaultStyle, defaultStyleResource);
  }
}
