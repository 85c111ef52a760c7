/*
 * Handles a tap on the certificate section of the course details screen. When
 * isFromCertificatePreview is false, it starts the certificate preview screen and passes the
 * certificate id, course name, download URL, course id, preview URL and a from_course_details
 * flag. When the flag is true, it finishes the current screen instead of starting a new one.
 */
package com.ms.engage.ui.learns;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.model.CertificateDetails;
import com.ms.engage.model.LearnModel;

final class CertificatePreviewClickListener implements View.OnClickListener {
    final CourseDetailsActivity activity;
    final CertificateDetails details;
    final LearnModel model;

    CertificatePreviewClickListener(CourseDetailsActivity courseDetailsActivity, CertificateDetails certificateDetails, LearnModel learnModel) {
        this.activity = courseDetailsActivity;
        this.details = certificateDetails;
        this.model = learnModel;
    }

    @Override
    public final void onClick(View view) {
        // Both branches set isActivityPerformed before they leave this screen, whether by starting
        // the preview or by finishing.
        if (!this.activity.isFromCertificatePreview) {
            Intent intent = new Intent((Context) this.activity.getInstance().get(), CertificatePreviewActivity.class);
            intent.putExtra("certificateId", this.details.getId());
            intent.putExtra("courseName", this.model.getName());
            intent.putExtra("downloadUrl", this.details.getCertificateDownloadUrl());
            intent.putExtra("courseId", this.model.getId());
            intent.putExtra("previewUrl", this.details.getCertificatePreviewUrl());
            intent.putExtra("from_course_details", true);
            this.activity.isActivityPerformed = true;
            this.activity.startActivity(intent);
            return;
        }
        this.activity.isActivityPerformed = true;
        this.activity.finish();
    }
}
