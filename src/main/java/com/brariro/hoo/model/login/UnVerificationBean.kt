/*
 * Carries a nullable phone number and verify type, made Parcelable through @Parcelize.
 */
package com.brariro.hoo.model.login

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UnVerificationBean(
    val phoneNum: String?,
    val verifyType: String?
) : Parcelable
