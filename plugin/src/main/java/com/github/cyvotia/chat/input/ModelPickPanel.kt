/*
 * Combo box that lists the chat models for one scope and keeps the chosen model in step with the
 * model service and the persistence service. The box stays hidden while the model list is empty.
 * At construction, an IO coroutine retries the fetch until models appear or ten seconds pass. It
 * then fills the box on the UI thread, restores the saved choice and starts persisting later
 * selections. loadModel refills only a hidden box, and it always re-applies the saved selection.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModel
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.models.getCopilotModelsByScope
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.platform.utils.runOnEdtAndWait
import com.github.cyvotia.util.CoroutineScope
import com.intellij.openapi.ui.ComboBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ModelPickPanel is a custom ComboBox that displays the current model being used in the chat session.
 */
class ModelPickPanel(
  private val copilotModelService: CopilotModelService,
  private var persistenceService: ChatSessionPersistenceService?,
  private val scope: ModelScope,
) :
  ComboBox<CopilotModel>() {
  private val coroutineScope = CoroutineScope("ModelPickPanel")
  /**
   * Fetched once synchronously at construction, so the box starts visible only if models are
   * already available.
   */
  private var models = fetchModel(scope.toString())

  init {
    isOpaque = false
    // A supplied persistence service is pushed into the model service; otherwise the model
    // service's own one is adopted.
    persistenceService?.let { copilotModelService.persistenceService = it } ?: run {persistenceService = copilotModelService.persistenceService }
    updateVisible()
    coroutineScope.launch(Dispatchers.IO) {
      val startTime = System.currentTimeMillis()
      val timeout = 10000L

      // With the 500 ms delay this allows about 20 attempts. If none succeed, the box stays hidden
      // until loadModel is called.
      while (System.currentTimeMillis() - startTime < timeout) {
        models = fetchModel(scope.toString())
        if (models.isEmpty()) {
          // some model services might be not ready, delay and retry
          delay(500)
          continue
        }

        // The combo box is filled on the UI thread.
        runOnEdtAndWait {
          removeAllItems()
          models.forEach {
            addItem(it)
          }
          updateVisible()
          loadSelectedModel()
          // Added after filling and restoring, so the automatic selections made then are not
          // written back as user choices.
          addActionListener {
            if (selectedItem != null) {
              copilotModelService.setDefaultModel(scope, selectedItem as CopilotModel)
              persistenceService?.updateSelectedModel(scope, (selectedItem as CopilotModel).toString())
            }
          }
        }
        break
      }
    }
  }

  fun selectedModel(): String? {
    // Checks the Swing child components, not the model list.
    if (components.isEmpty())
      return null

    return (selectedItem as? CopilotModel)?.modelFamily
  }

  private fun fetchModel(scope: String): List<CopilotModel> {
    return try {
      // Sorting by a boolean in descending order puts "gpt-4o" entries first, and the rest keep
      // their order. Any fetch failure yields an empty list, which hides the box.
      copilotModelService.getCopilotModelsByScope(scope).sortedByDescending { it.modelFamily == "gpt-4o" }
    } catch (e: Exception) {
      emptyList()
    }
  }

  /**
   * Updates the visible state of the ComboBox and sets the prototype display value.
   */
  fun updateVisible() {
    if (models.isEmpty()) {
      isVisible = false
    } else {
      isVisible = true
      // The prototype is the longest name minus three characters, so a 12-character name sizes the
      // box for 9 characters.
      val maxModel = models.maxByOrNull { it.modelName.length }
      maxModel?.let {
        val prototypeModel = it.copy(modelName = it.modelName.dropLast(3))
        prototypeDisplayValue = prototypeModel
      }
    }
  }

  /**
   * Loads the models and updates the display.
   */
  fun loadModel() {
    if (!isVisible) {
      models = fetchModel(scope.toString())
      removeAllItems()
      models.forEach {
        addItem(it)
      }
      updateVisible()
    }
    loadSelectedModel()
  }

  private fun loadSelectedModel() {
    // The service's default takes precedence over the persisted name. If neither exists, or the
    // name matches no loaded model, the selection is left unchanged.
    val defaultName = copilotModelService.getDefaultModel(scope)?.modelName
      ?: persistenceService?.getSelectedModel(scope)
      ?: return
    val item = models.firstOrNull { it.modelName == defaultName }
    if (item != null) {
      selectedItem = item
    }
  }
}
