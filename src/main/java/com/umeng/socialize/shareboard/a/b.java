/*
 * Click handler for one share-platform entry: it dismisses board.c, then either shows a no-network
 * toast or forwards the platform to a.
 */
package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

class b
  implements View.OnClickListener
{
  final a board;
  final SnsPlatform platform;

  b(a board, SnsPlatform platform)
  {
    this.board = board;
    this.platform = platform;
  }

  public void onClick(View v)
  {
    // Dismissal happens first, so the board closes even when the toast is shown.
    this.board.c.dismiss();
    SHARE_MEDIA mPlatform = this.platform.mPlatform;
    // SMS is exempt from the network check.
    if ((!DeviceConfig.isNetworkAvailable(this.board.b)) && (mPlatform != SHARE_MEDIA.SMS))
      Toast.makeText(this.board.b, "您的网络不可用,请检查网络连接...", 0).show();
    else
      // hand the chosen platform back to the share board
      a.access$6200(this.board, this.platform, mPlatform);
  }
}
