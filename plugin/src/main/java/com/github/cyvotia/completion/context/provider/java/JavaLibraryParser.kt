/*
 * Pulls a Maven-style group, artifact and version triple out of a library name string, and returns
 * null when no triple is present.
 */
package com.github.cyvotia.completion.context.provider.java

internal object JavaLibraryParser {
    // library name format: <moduleName> [libraryPaths] [<jdkName>]
    // e.g. `sample-java-project.main [/Users/<home-dir>/.m2/repository/log4j/log4j/1.2.12/log4j-1.2.12.jar] [17]
    // with possible MavenKeys: log4j:log4j:1.2.12;

    private const val GROUP_ID = "groupId"
    private const val ARTIFACT_ID = "artifactId"
    private const val VERSION = "version"

    /**
     * Each part is a greedy run of non-whitespace, so a token such as a:b:c:d gives groupId a:b,
     * artifactId c and version d.
     */
    private val LIBRARY_REGEX = "((?<$GROUP_ID>\\S+):(?<$ARTIFACT_ID>\\S+):(?<$VERSION>\\S+))".toRegex()

    fun parseLibrary(libraryName: String): ExternalJavaDependency? {
        // find uses the first match anywhere in the name.
        val result = LIBRARY_REGEX.find(libraryName) ?: return null
        return with(result.groups) {
            ExternalJavaDependency(
                    this[GROUP_ID]?.value ?: return null,
                    this[ARTIFACT_ID]?.value ?: return null,
                    this[VERSION]?.value ?: return null
            )
        }
    }
}
