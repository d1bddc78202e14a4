package net.grandcentrix.tray;


public class AppPreferences {
}
