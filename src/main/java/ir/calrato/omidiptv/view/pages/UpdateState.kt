package ir.calrato.omidiptv.view.pages

// The updater's steps: waiting to start, downloading the package, handing it to the installer.
enum class UpdateState {
    STARTING,
    DOWNLOADING,
    INSTALLING
}
