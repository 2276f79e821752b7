package com.brideno.audio;

import com.brideno.refactor.download.data.IParamDownload;

/**
 * Something AudioPlayerImpl can play: its download id identifies it, getUrlPlay() is the source.
 */
public interface IAudio extends IParamDownload {
}
