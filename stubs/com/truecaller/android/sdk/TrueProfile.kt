package com.truecaller.android.sdk

/** Stand-in for the sign-in SDK's profile data (the SDK is not rebuilt here). */
class TrueProfile
