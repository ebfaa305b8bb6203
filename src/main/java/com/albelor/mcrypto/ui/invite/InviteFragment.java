/*
 * Builds the invite screen: a referral link made from the stored objectid, share text that embeds
 * it, a tap-to-copy link row, a horizontal row of share targets, and three info cards.
 * onCreateView reads the preference values into fields and wires the link row. onViewCreated,
 * which runs after it, fills both adapters from those fields and routes share-target clicks to
 * openShare. openShare sends an ACTION_SEND text intent to a chosen app package. If that app
 * cannot be found, it retries once with no package set.
 */
package com.albelor.mcrypto.ui.invite;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albelor.mcrypto.AppViewModel;
import com.albelor.mcrypto.R;
import com.albelor.mcrypto.adapters.InviteInfoAdapter;
import com.albelor.mcrypto.adapters.SocialMenuAdapter;
import com.albelor.mcrypto.databinding.FragmentInviteBinding;
import com.albelor.mcrypto.models.InviteInfo;
import com.albelor.mcrypto.models.SocialMenu;

import java.util.ArrayList;
import java.util.List;

public class InviteFragment extends Fragment {

    FragmentInviteBinding binding;
    NavController navController;
    AppViewModel appViewModel;
    SharedPreferences savep;
    SharedPreferences.Editor editor;
    SocialMenuAdapter adapter;

    /**
     * url is the referral link and str is the full share message containing it. referCoins and
     * referCommission are the preference strings shown in the info cards. All four are set in
     * onCreateView and read by later callbacks.
     */
    String url,str,referCoins,referCommission;
    Spanned desc;
    InviteInfoAdapter inviteInfoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        appViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);
        savep = requireActivity().getSharedPreferences("WF", Context.MODE_PRIVATE);
        editor = savep.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentInviteBinding.inflate(inflater, container, false);
        binding.referralHistory.setOnClickListener(v->{
            navController.navigate(InviteFragmentDirections.actionNavigationInviteToReferralHistoryFragment());
        });

        // The user's objectid is appended as the uid query value. It becomes an empty string when
        // no objectid is stored.
        url = "https://referral.example/?uid="+savep.getString("objectid","");
        str = "Play Games & Earn Crypto like Bitcoin,Ethereum, Binance coin, Ripple and more\n" +
                "mCrypto App- "+url;

        // The "ref_desc" preference is parsed as HTML into desc. On this screen desc is only
        // written to the log.
        desc = Html.fromHtml(savep.getString("ref_desc",""));
        referCoins = savep.getString("ref_coin","");
        referCommission = savep.getString("ref_comm","");

        Log.e("TAG", "onCreateView: "+savep.getString("ref_desc",""));
        Log.e("TAG", "onCreateView: "+desc);
        binding.referUrlText.setText(url);
        binding.referralUrlLayout.setOnClickListener(v->{
            // The clipboard receives the whole share message str, not just the link. The copy icon
            // then switches to a done mark.
            if (url!=null){
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", str);
                clipboard.setPrimaryClip(clip);
                binding.referCopyIcon.setImageResource(R.drawable.ic_done);
                Toast.makeText(requireContext(), "Referral link copied!!!", Toast.LENGTH_SHORT).show();
            }
        });

        adapter = new SocialMenuAdapter(requireContext());
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false));
        binding.recyclerView.setAdapter(adapter);

        inviteInfoAdapter = new InviteInfoAdapter(requireContext());
        binding.recyclerViewInfo.setHasFixedSize(false);
        binding.recyclerViewInfo.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        binding.recyclerViewInfo.setAdapter(inviteInfoAdapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both populate methods read fields that onCreateView filled, so they must run after it,
        // as they do here.
        populateSocialMenu();
        populateInviteInfo();

        adapter.setOnItemClickListener(menu->{
            // The cases match the ids given in populateSocialMenu. "share", like any other id,
            // falls to default and opens an unrestricted share.
            switch (menu.getId()){
                case "whatsapp":
                    openShare("com.whatsapp");
                    break;
                case "facebook":
                    openShare("com.facebook.katana");
                    break;
                case "telegram":
                    openShare("org.telegram.messenger");
                    break;
                case "messenger":
                    openShare("com.facebook.orca");
                    break;
                default:
                    openShare(null);
                    break;
            }
        });
    }

    private void populateInviteInfo(){
        List<InviteInfo> list = new ArrayList<>();
        // For example, ref_coin "50" gives "You will get 50", and ref_comm "10" gives "You get 10%
        // commission of their earnings". A missing preference leaves the number blank.
        list.add(new InviteInfo(1,"What I will get?","You will get "+referCoins,R.drawable.ic_invitemic,true));
        list.add(new InviteInfo(1,"What my friend gets?","Your friend will also get coins ",R.drawable.ic_playtime,true));
        list.add(new InviteInfo(1,"When my friend earns?","You get "+referCommission+"% commission of their earnings",R.drawable.ic_letter,false));
        inviteInfoAdapter.submitList(list);
    }

    private void populateSocialMenu(){
        List<SocialMenu> list = new ArrayList<>();
        // The first argument is the id that the click switch in onViewCreated matches on.
        list.add(new SocialMenu("whatsapp","WhatsApp",R.drawable.ic_whatsapp,""));
        list.add(new SocialMenu("telegram","Telegram",R.drawable.ic_telegram,""));
        list.add(new SocialMenu("facebook","Facebook",R.drawable.ic_facebook,""));
        list.add(new SocialMenu("messenger","Messenger",R.drawable.ic_fb_messenger,""));
        list.add(new SocialMenu("share","Share",R.drawable.ic_share,""));
        adapter.submitList(list);
    }

    /**
     * A null packageName leaves the intent unrestricted, so any app that accepts text/plain can
     * handle it. A non-null value targets that one app.
     */
    private void openShare(String packageName){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,str);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);
        try {
            startActivity(sendIntent);
        }catch (ActivityNotFoundException ex){
            // Fall back to the generic share sheet when the chosen app is missing
            if (packageName != null){
                // The recursion is at most one level deep because the null retry does not retry
                // again. If the retry also finds no app, its exception is caught and nothing is
                // shown.
                openShare(null);
            }
        }
    }
}
