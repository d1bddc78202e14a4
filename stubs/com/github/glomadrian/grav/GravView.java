package com.github.glomadrian.grav;

import android.view.View;
public class GravView extends View {
}
