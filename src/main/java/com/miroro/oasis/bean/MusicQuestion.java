package com.miroro.oasis.bean;

/**
 * The question of a music-expert round: the song to guess.
 */
public class MusicQuestion {
}
