// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** An HLS playlist URL; loading fetches it and checks that it is a playlist. */
public final class HlsMediaSource implements MediaSource {
    private static final byte[] PLAYLIST_TAG = "#EXTM3U".getBytes(StandardCharsets.US_ASCII);

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void load() throws IOException {
        // This stub only fetches the body and compares its first seven bytes with #EXTM3U.
        // ExoPlayer's HlsMediaSource goes on to parse the playlist and load its media segments.
        byte[] body = dataSourceFactory.createDataSource().read(uri);
        if (body.length < PLAYLIST_TAG.length) {
            throw new IOException("Not an HLS playlist (no #EXTM3U): " + uri);
        }
        for (int i = 0; i < PLAYLIST_TAG.length; i++) {
            if (body[i] != PLAYLIST_TAG[i]) {
                throw new IOException("Not an HLS playlist (no #EXTM3U): " + uri);
            }
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
