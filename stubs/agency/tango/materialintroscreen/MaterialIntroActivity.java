package agency.tango.materialintroscreen;

import android.support.v7.app.AppCompatActivity;
public class MaterialIntroActivity extends AppCompatActivity {
}
