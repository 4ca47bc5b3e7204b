/*
 * Full-screen activity that shows one PDF, taken either from a File passed in the intent extras
 * or, failing that, from the InputStream held by the FragmentNavigator singleton. The title and
 * file come from the extras on first creation and from the saved state afterwards, under the same
 * keys onSaveInstanceState writes, so a recreated activity reloads the same file. The close button
 * just finishes the activity.
 */
package com.emc.util;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.FragmentNavigator;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.InputStream;

public class PDFViewerActivity extends AppCompatActivity {

    public InputStream pdfInputStream;
    public String pdfName;
    public File pdfFile;
    public PDFView pdfView;
    public ImageView closeButton;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        // A null saved state means a fresh launch, so the values come from the launching intent;
        // without extras the title and file stay null and only the shared stream can supply a
        // document.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                pdfName = null;
                pdfFile = null;
                pdfInputStream = null;
            } else {
                pdfName = extras.getString("PDF Name");
                // The file is read as an untyped extra and cast, so the caller must have put a
                // File under "FILE"; any other type throws ClassCastException here.
                pdfFile = (File) extras.get("FILE");
            }
        } else {
            pdfName = (String) savedInstanceState.getSerializable("PDF Name");
            pdfFile = (File) savedInstanceState.getSerializable("FILE");
        }

        pdfView = (PDFView) findViewById(R.id.pdfView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        titleView = (TextView) findViewById(R.id.titleView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The stream is always read from the singleton, on recreation too, but it is only used
        // when no file is available.
        pdfInputStream = FragmentNavigator.getInstance().stream;
        if (pdfName != null) {
            titleView.setText(pdfName);
        }
        // A file wins over the stream when both exist; the two branches use the same settings:
        // first page, horizontal swipe snapping one page at a time, and a spacing of 10.
        if (pdfFile != null) {
            pdfView.fromFile(pdfFile)
                    .defaultPage(0)
                    .swipeHorizontal(true)
                    .pageSnap(true)
                    .autoSpacing(true)
                    .pageFling(true)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(PDFViewerActivity.this))
                    .spacing(10)
                    .load();
        } else if (pdfInputStream != null) {
            pdfView.fromStream(pdfInputStream)
                    .defaultPage(0)
                    .swipeHorizontal(true)
                    .pageSnap(true)
                    .autoSpacing(true)
                    .pageFling(true)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(PDFViewerActivity.this))
                    .spacing(10)
                    .load();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate; the stream is not saved and is taken again
        // from FragmentNavigator after recreation.
        outState.putSerializable("PDF Name", pdfName);
        outState.putSerializable("FILE", pdfFile);
    }

}
