package com.selsalor.tools.xnotch_xoutof10.model;


public class MusicInfo {
}
