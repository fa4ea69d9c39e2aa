// Stand-in for the bundled Git plugin's untracked files holder: tells whether the status is being read.
package git4idea.repo

class GitUntrackedFilesHolder {
    @Volatile
    var isInUpdateMode: Boolean = false
        internal set
}
