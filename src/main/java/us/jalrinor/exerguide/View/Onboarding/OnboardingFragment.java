/*
 * Shows one onboarding page, choosing a title, a message and a background image by the same index.
 * newInstance stores the index in the arguments bundle so it survives recreation. onCreate reads
 * the index and loads both string arrays, and onCreateView binds the views and fills them from the
 * arrays and the image table at that index.
 */
package us.jalrinor.exerguide.View.Onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import us.jalrinor.exerguide.R;

public class OnboardingFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    ImageView onboardingBackgroundImageView;
    TextView onboardingTitle;
    TextView onboardingMessage;
    private int position;
    private String[] title, message;
    /**
     * Indexed by position, so it covers pages 0 to 2, the positions the pager adapter passes to
     * newInstance.
     */
    private int[] backgroundImages = {
            R.drawable.background_welcome_message,
            R.drawable.background_welcome_message2,
            R.drawable.background_welcome_message3
    };

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * position travels in the arguments and not as a constructor parameter.
     */
    public OnboardingFragment() {
        // Required empty public constructor
    }

    public static OnboardingFragment newInstance(int position) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            title = getResources().getStringArray(R.array.onboardingMessage);
            message = getResources().getStringArray(R.array.onboardingMessage2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ButterKnife.bind(this, view);
        onboardingTitle.setText(title[position]);
        onboardingMessage.setText(message[position]);
        // Glide treats the Integer as a drawable resource id and loads it into the image view,
        // tied to this fragment's lifecycle.
        Glide.with(this).load(Integer.valueOf(backgroundImages[position])).into(onboardingBackgroundImageView);
        return view;
    }

}
