// Stand-in for the Firebase KTX entry point (com.google.firebase.ktx.Firebase): the object that
// Firebase's Kotlin extensions (here Firebase.remoteConfig) hang on.
package com.google.firebase.ktx

object Firebase
