package com.cyroza.nad_remote.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroza.nad_remote.R;

/**
 * The "Device Not Shown" help page, opened from the help text on the Devices page.
 */
public class InfoFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
