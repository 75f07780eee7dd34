// Stand-in for Firebase (com.google.firebase), whose SDK starts only with a Firebase project's
// google-services configuration, which this project does not hold. The entry point of the
// analytics and crashlytics stand-ins beside it.
package com.google.firebase.ktx

object Firebase
