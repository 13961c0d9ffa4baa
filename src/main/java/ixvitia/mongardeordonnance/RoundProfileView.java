/*
 * Compound view that inflates a layout into a RelativeLayout and exposes two text children and two
 * image children as public fields for callers to fill in. onFinishInflate looks those children up,
 * so the fields stay null until it has run. Click listeners are set on both this view and the
 * shape child.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RoundProfileView extends RelativeLayout {
    public TextView TVNomPrenom;
    public ImageView img_main;
    public ImageView shape_main;
    public TextView TVInfos;
    int  bgcolor;

    public RoundProfileView(Context context) {
        super(context);
        initializeViews(context);
        // Made in code, nothing inflates this view, so its children are looked up here.
        onFinishInflate();
    }

    public RoundProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonView);
        // Takes the colour from index 0 of the RoundButtonView styleable array, falling back to
        // the parsed hex default.
        bgcolor=a.getInt(0,Color.parseColor("#4ea9aa"));
        a.recycle();
        initializeViews(context);
    }

    public RoundProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonView);
        bgcolor=a.getInt(0,Color.parseColor("#4ea9aa"));
        a.recycle();
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.acc_roundprofileview, this);
    }

   @Override
    public void setOnClickListener(OnClickListener l){
       // Registering on this view as well means a listener set before onFinishInflate still fires
       // for clicks on the view as a whole.
       super.setOnClickListener(l);
       if (shape_main!=null)
           shape_main.setOnClickListener(l);
   }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // No text, image or colour is applied here; callers set them through the public fields.
        TVNomPrenom=findViewById(R.id.TVNomPrenom);

        TVInfos=findViewById(R.id.TVInfos);
        img_main = findViewById(R.id.img_main);
        shape_main = findViewById(R.id.shape_main);
    }
}
