/*
 * Shows three onboarding pages in a ViewPager2 with a dots indicator and shows the finish button
 * only on the last page. Each page is an IntroFragment that FragmentAdapter creates from its
 * position, and the position selects one of three image, title and subtitle sets. Pressing the
 * button records in the shared AppViewModel that first use is over, then replaces this screen with
 * the splash screen. While the screen is resumed, the status and navigation bars use the primary
 * colour, and on pause they switch back to white.
 */
package com.albelor.mcrypto.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.databinding.FragmentIntroBinding;
import com.albelor.mcrypto.databinding.FragmentOnboardingBinding;

public class OnboardingFragment extends Fragment {
    FragmentOnboardingBinding binding;
    FragmentAdapter adapter;
    NavController navController;
    AppViewModel appViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.primary));
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.primary));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOnboardingBinding.inflate(inflater, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Pages are hosted by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        adapter = new FragmentAdapter(fragmentManager, getLifecycle());
        binding.viewpager2.setAdapter(adapter);
        // Drags the pager by 1000 pixels in code right after the adapter is set. The three calls
        // must stay in this order, because fakeDragBy only works between beginFakeDrag and
        // endFakeDrag.
        binding.viewpager2.beginFakeDrag();
        binding.viewpager2.fakeDragBy(1000f);
        binding.viewpager2.endFakeDrag();

        // Set up the dots indicator
        binding.dotsIndicator.setViewPager2(binding.viewpager2);

        // Register a callback to handle page changes
        binding.viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position 2 is the last of the three pages, so the button appears only there.
                if (position == 2) {
                    binding.floatingActionButton.show();
                } else {
                    binding.floatingActionButton.hide();
                }
            }
        });

        binding.floatingActionButton.setOnClickListener(view -> {
            openLoginUI();
        });


        return binding.getRoot();
    }

    private void openLoginUI() {
        // Marks first use as finished before leaving. Popping this screen first means going back
        // from the splash screen does not return here.
        appViewModel.setFirstUse(false);
        navController.popBackStack();
        navController.navigate(R.id.splashScreenFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.white));
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.white));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because onPause switches the bars back to white.
        requireActivity().getWindow().setNavigationBarColor(requireActivity().getColor(R.color.primary));
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.primary));
    }

    public static class FragmentAdapter extends FragmentStateAdapter {
        public FragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Positions 0 to 2 follow from getItemCount, and IntroFragment maps each one to its
            // content.
            return IntroFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return 3; // 3 onboarding screens
        }
    }

    public static class IntroFragment extends Fragment {
        private static final String ARG_POSITION = "pos";
        FragmentIntroBinding binding;

        /**
         * Passes the position through arguments, which survive fragment recreation, unlike a
         * constructor field.
         */
        public static IntroFragment newInstance(int position) {
            IntroFragment fragment = new IntroFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = FragmentIntroBinding.inflate(inflater, container, false);
            // Defaults to 0, the first page's content, when there are no arguments.
            int position = 0;
            if (getArguments() != null) {
                position = getArguments().getInt(ARG_POSITION, 0);
            }

            // Any position other than 1 or 2 shows the first page's content.
            switch (position) {
                case 1:
                    setData(R.drawable.ic_onboarding_image_2, requireActivity().getResources().getString(R.string.onboarding_title_2), requireActivity().getResources().getString(R.string.onboarding_subtitle_2));
                    break;
                case 2:
                    setData(R.drawable.ic_onboarding_image_3, requireActivity().getResources().getString(R.string.onboarding_title_3), requireActivity().getResources().getString(R.string.onboarding_subtitle_3));
                    break;
                default:
                    setData(R.drawable.ic_onboarding_image_1, requireActivity().getResources().getString(R.string.onboarding_title_1), requireActivity().getResources().getString(R.string.onboarding_subtitle_1));
                    break;
            }
            return binding.getRoot();
        }

        private void setData(int drawable, String title, String subtitle) {
            // Glide loads the drawable resource into the image view, and the load is tied to this
            // fragment's lifecycle.
            Glide.with(this).load(drawable).skipMemoryCache(false).into(binding.imageView);
            binding.title.setText(title);
            binding.subtitle.setText(subtitle);
        }
    }
}
