// Stand-in for Baidu Frontia's FrontiaApplication (the Baidu push SDK's Application base class),
// which cannot be had here: a plain Application so that the app's App class runs.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
