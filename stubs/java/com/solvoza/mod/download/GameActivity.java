// Stand-in for the game's own activity, which the game supplies: the class that the asset manifest
// names and that the download page opens at the end.
package com.solvoza.mod.download;

import android.app.Activity;

public class GameActivity extends Activity {
}
