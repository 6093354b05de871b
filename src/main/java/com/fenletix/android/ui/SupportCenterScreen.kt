/*
 * Shows a support centre as a scrolling list: entry cards for quick help, a new case and the
 * assistant, followed by the user's cases loaded from SupportRepository. Flags and a selected case
 * decide which modal bottom sheets are shown. Quick help can hand over to the new-case sheet, and
 * finishing the new-case or assistant flow reloads the list through reloadSupportCenter. A chosen
 * case opens SupportConversation, which loads its thread with reloadConversation and accepts
 * replies with text and up to four photos or videos read by supportMedia. An openCaseId passed in
 * is selected automatically at most once per id, on the first load that contains it.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixPendingSupportMedia
import com.fenletix.android.data.FenletixSupportAttachment
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.FenletixSupportMessage
import com.fenletix.android.data.SupportRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportCenterScreen(
    language: String,
    onBack: () -> Unit = {},
    openCaseId: String? = null
) {
    // A single repository instance is remembered here and passed down, so the list, the new-case
    // form and every conversation sheet use the same one.
    val repository = remember { SupportRepository() }; val scope = rememberCoroutineScope()
    val cases = remember { mutableStateOf<List<FenletixSupportCase>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }; val error = remember { mutableStateOf<String?>(null) }
    val newCase = remember { mutableStateOf(false) }; val selected = remember { mutableStateOf<FenletixSupportCase?>(null) }
    val quickHelp = remember { mutableStateOf(false) }; val assistant = remember { mutableStateOf(false) }
    // Keyed on openCaseId, so passing a different id creates a fresh flag and lets that case open
    // automatically. With the same id, a case the user has already closed is not reopened when the
    // list reloads.
    val openedInitialCase = remember(openCaseId) { mutableStateOf(false) }
    // This local wrapper lets the sheet callbacks reload with exactly the same state objects that
    // the first load writes to.
    suspend fun reload() = reloadSupportCenter(loading, error, repository, openCaseId, cases, openedInitialCase, selected)
    // Keyed on Unit, the first load runs once when the screen enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit, block = SupportCenterInitialReload(loading, error, repository, openCaseId, cases, openedInitialCase, selected))
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item(content = SupportCenterHeaderItem(language))
        item {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Card(
                    onClick = { quickHelp.value = true },
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = AppColors.Green.copy(alpha = .10f))
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.HelpOutline, contentDescription = null, tint = AppColors.Green)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                mwText(language, "Comprendre tricou, redevance et trust", "Understand fees and trust", "Koyeba tricou, redevance na trust"),
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                mwText(language,
                                    "Expliquer les décomptes avant d’envoyer une demande.",
                                    "Explain fee deductions before submitting a request.",
                                    "Lobela deduction liboso ya kotinda demande."),
                                color = AppColors.Secondary,
                                fontSize = 12.sp
                            )
                        }
                        Icon(Icons.Default.ChevronRight, contentDescription = null)
                    }
                }
                SupportAction(Icons.Default.Add, "New case", "Open a dedicated help window", { newCase.value=true })
                SupportAction(
                    Icons.Default.SmartToy,
                    mwText(language, "Assistant Fenletix", "Fenletix assistant", "Mosungi Fenletix"),
                    mwText(language, "Une réponse tout de suite, ou une personne si besoin", "An answer right away, or a person if needed", "Eyano noki, to moto soki esengeli"),
                    { assistant.value = true },
                )
            }
        }
        // The bar shows during every reload, including on top of cases already listed, because
        // reloadSupportCenter keeps the old list while it fetches.
        if (loading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        // A fixed text is shown while error holds a value from the last load; the stored message
        // itself is not displayed.
        error.value?.let {
            item {
                Text(
                    mwText(language, "Impossible de charger vos demandes.", "Could not load your cases.", "Impossible de charger vos demandes."),
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // The empty-state text waits until loading is false, so it does not flash before the first
        // result arrives.
        if (!loading.value && cases.value.isEmpty()) item {
            Text(
                mwText(language, "Aucune demande pour le moment.", "No support case for the moment.", "Aucune demande pour le moment."),
                color = AppColors.Secondary
            )
        }
        if (cases.value.isNotEmpty()) item {
            Text(mwText(language, "Vos demandes", "Your cases", "Vos demandes"), fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        val shown = cases.value
        // Rows are keyed by case id, so Compose keeps each row's state when a reload returns the
        // cases in a new order.
        items(shown.size, key = SupportCenterItemKeys({ it.id }, shown), contentType = SupportCenterItemContentTypes(SupportCenterItemNullContentType, shown)) {
            SupportCaseItemContent(shown, selected, language)(this, it)
        }
    }
    // Dismissing the quick-help sheet only clears its own flag; the list is not reloaded.
    if (quickHelp.value) {
        ModalBottomSheet(onDismissRequest = { quickHelp.value = false }) {
            // Contacting support from quick help goes straight into the new-case sheet.
            QuickHelpScreen(language = language, onContactSupport = {
                quickHelp.value = false
                newCase.value = true
            })
        }
    }
    // onDone closes the sheet before reloading, so a newly created case appears in the list once
    // the repository returns it.
    if (newCase.value) ModalBottomSheet(onDismissRequest={newCase.value=false}) {
        NewSupportCase(language, repository) {
            newCase.value=false
            scope.launch { reload() }
        }
    }
    // A case selected by a tap or through openCaseId opens its conversation. Dismissing clears
    // selected, so the same case can be tapped again.
    selected.value?.let { item ->
        ModalBottomSheet(onDismissRequest={selected.value=null}) {
            SupportConversation(language, repository, item)
        }
    }
    // Handing over to a person opens a case: the assistant closes and the list shows it.
    if (assistant.value) ModalBottomSheet(onDismissRequest = { assistant.value = false }) {
        // The callback closes the assistant first and then reloads in the screen's scope. That
        // scope outlives the sheet being removed from composition.
        AssistantScreen(language) {
            assistant.value = false
            scope.launch { reload() }
        }
    }
}

/** Colours of the support centre that follow the theme, and its green accent. */
private object AppColors {
    val Secondary @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val Muted @Composable get() = MaterialTheme.colorScheme.outline
    /**
     * This green is fixed and does not change with light or dark themes.
     */
    val Green = Color(0xFF2E7D32)
}

/** Where the support centre's new-case form stands, in a layout with tabs. */
internal enum class SupportTab { NEW_CASE, CASES }

/**
 * Sends the new-case form; once the case exists the form folds up and the cases tab shows.
 */
internal fun sendNewSupportCase(
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    category: MutableState<String>,
    repository: SupportRepository,
    supportCase: FenletixSupportCase,
    language: String,
    message: MutableState<String>,
    subject: MutableState<String>,
    media: MutableState<List<FenletixPendingSupportMedia>>,
    expanded: MutableState<Boolean>,
    selectedTab: MutableState<SupportTab>,
) {
    // The lambda that folds the form and switches to CASES is handed to NewSupportCaseSender in
    // the same argument position where NewSupportCase passes onDone.
    scope.launch(block = NewSupportCaseSender(sending, error, repository, category, subject, message, media, {
        expanded.value = false
        selectedTab.value = SupportTab.CASES
    }, language))
}

/**
 * Loads the user's cases. On failure the previous list is kept and only the error is set.
 */
internal suspend fun reloadSupportCenter(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: SupportRepository,
    openCaseId: String?,
    cases: MutableState<List<FenletixSupportCase>>,
    openedInitialCase: MutableState<Boolean>,
    selected: MutableState<FenletixSupportCase?>,
) {
    // Clearing error before fetching means a successful reload hides the message from an earlier
    // failure.
    loading.value = true
    error.value = null
    try {
        // Anything thrown here is caught below, so cases is replaced only when the whole fetch
        // succeeds.
        val loadedCases = repository.cases()
        cases.value = loadedCases
        // Example: if openCaseId is "X" and the first load lacks X, nothing opens and the flag
        // stays false, so a later reload that contains X still opens it. After that, the flag
        // blocks any further automatic selection for this id.
        if (!openedInitialCase.value && openCaseId != null) {
            loadedCases.firstOrNull { it.id == openCaseId }?.let {
                selected.value = it
                openedInitialCase.value = true
            }
        }
    } catch (e: Throwable) {
        error.value = e.message
    }
    // This line runs after both success and failure, because the catch block absorbs the
    // exception.
    loading.value = false
}

/** Opens the case's conversation. */
internal fun SelectSupportCase(supportCase: FenletixSupportCase, selected: MutableState<FenletixSupportCase?>): () -> Unit =
    { selected.value = supportCase }

/** A case of the list: subject, number and status. */
@Composable
internal fun SupportCaseSummary(item: FenletixSupportCase, language: String) {
    Column(Modifier.padding(16.dp)) {
        Text(item.subject, fontWeight = FontWeight.Bold)
        Text(item.caseNumber, fontSize = 12.sp, color = AppColors.Muted)
        Spacer(Modifier.height(8.dp))
        // Only "waiting_for_customer" is drawn in the theme's error colour; every other status
        // uses the secondary colour.
        Text(supportStatus(language, item.status), color = if (item.status == "waiting_for_customer") MaterialTheme.colorScheme.error else AppColors.Secondary, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
    }
}

/**
 * Loads the case's thread. Each fetch falls back on its own: failed messages or attachments become
 * empty lists, and an attachment whose signed URL fails is left out of the map, so it is not
 * rendered.
 */
internal suspend fun reloadConversation(
    loading: MutableState<Boolean>,
    repository: SupportRepository,
    supportCase: FenletixSupportCase,
    messages: MutableState<List<FenletixSupportMessage>>,
    attachments: MutableState<List<FenletixSupportAttachment>>,
    signedUrls: MutableState<Map<String, String>>,
) {
    // The three fetches run one after another, and loading stays true until the last signed URL
    // has been tried.
    loading.value = true
    messages.value = runCatching { repository.messages(supportCase.id) }.getOrDefault(emptyList())
    attachments.value = runCatching { repository.attachments(supportCase.id) }.getOrDefault(emptyList())
    // Keys are attachment ids. Example: if there are three attachments and the second URL fetch
    // fails, the map holds only the first and third ids.
    signedUrls.value = attachments.value.mapNotNull { a -> runCatching { repository.signedAttachmentUrl(a) }.getOrNull()?.let { a.id to it } }.toMap()
    loading.value = false
}

/**
 * Maps a status to three texts passed to mwText with the language. An unknown status shows its raw
 * value with underscores turned into spaces in all three, e.g. "on_hold" becomes "on hold".
 */
fun supportStatus(language:String,status:String) = mwText(language,when(status){
    "open"->"Ouverte"; "in_progress"->"En cours"; "waiting_for_customer"->"Votre réponse est attendue"; "closed"->"Fermée"; else->status.replace('_',' ')
},when(status){
    "open"->"Open"; "in_progress"->"In progress"; "waiting_for_customer"->"Your reply is needed"; "closed"->"Closed"; else->status.replace('_',' ')
},when(status){
    "open"->"Efungwami"; "in_progress"->"Ezali kosalama"; "waiting_for_customer"->"Bazali kozela eyano na yo"; "closed"->"Ekangami"; else->status.replace('_',' ')
})

/**
 * Reads a picked item fully into memory as a pending upload. It returns null for anything that is
 * not an image or video, for a stream that cannot be opened, for files over the size limit, or
 * when any step throws.
 */
private fun supportMedia(context:Context,uri:Uri): FenletixPendingSupportMedia? = runCatching {
    // A missing MIME type is treated as "image/jpeg", so such items pass the type check below.
    val type=context.contentResolver.getType(uri)?:"image/jpeg"
    if(!type.startsWith("image/")&&!type.startsWith("video/"))return null
    // The default name depends on the kind and is replaced by the provider's display name when the
    // query returns a non-null one.
    var name=if(type.startsWith("video/"))"video.mp4" else "photo.jpg"
    context.contentResolver.query(uri,arrayOf(OpenableColumns.DISPLAY_NAME),null,null,null)?.use{c->if(c.moveToFirst())c.getString(0)?.let{name=it}}
    val bytes=context.contentResolver.openInputStream(uri)?.use{it.readBytes()}?:return null
    // The limit is 100*1024*1024 = 104,857,600 bytes, and it is checked only after the whole file
    // has been read.
    if(bytes.size>100*1024*1024)return null
    FenletixPendingSupportMedia(bytes,name,type,if(type.startsWith("video/"))"video" else "image")
}.getOrNull()

@Composable
private fun PendingMediaRow(items:List<FenletixPendingSupportMedia>,onRemove:(Int)->Unit){
    // Nothing is drawn for an empty list, so the row takes no space. onRemove receives the tapped
    // item's index.
    if(items.isEmpty())return; LazyRow(horizontalArrangement=Arrangement.spacedBy(8.dp)){items(items.size,itemContent=PendingMediaRowItem(items,onRemove))}
}

/**
 * A full-width tappable surface with an icon, a title, a subtitle and a chevron, used for the
 * entry actions of the list.
 */
@Composable
private fun SupportAction(icon:ImageVector,title:String,subtitle:String,onClick:()->Unit){
    Surface(Modifier.fillMaxWidth().clickable(onClick=onClick),shape=RoundedCornerShape(18.dp)){Row(Modifier.padding(16.dp),verticalAlignment=Alignment.CenterVertically){Icon(icon,null);Spacer(Modifier.width(14.dp));Column(Modifier.weight(1f)){
        Text(title,fontWeight=FontWeight.Bold);Text(subtitle,fontSize=12.sp)
    };Icon(Icons.Default.ChevronRight,null)}}
}

/**
 * The form's state is remembered inside the sheet, so anything typed or picked is discarded when
 * the sheet is dismissed.
 */
@Composable
private fun NewSupportCase(language:String,repository:SupportRepository,onDone:()->Unit){
    val scope=rememberCoroutineScope();val context=LocalContext.current
    val category=remember{mutableStateOf("general")};val subject=remember{mutableStateOf("")};val message=remember{mutableStateOf("")}
    val media=remember{mutableStateOf(emptyList<FenletixPendingSupportMedia>())};val sending=remember{mutableStateOf(false)};val error=remember{mutableStateOf<String?>(null)}
    // The picker allows up to four items per launch, and take(4) caps the total across several
    // picks. Items that supportMedia rejects are dropped without notice. Example: two held plus
    // three picked keeps the first four.
    val picker=rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(4)){uris->media.value=(media.value+uris.mapNotNull{supportMedia(context,it)}).take(4)}
    Column(Modifier.fillMaxWidth().padding(24.dp).imePadding(),Arrangement.spacedBy(13.dp)){
        Text(mwText(language,"Nouvelle demande","New request","Demande ya sika"),fontSize=24.sp,fontWeight=FontWeight.Bold)
        OutlinedTextField(category.value,{category.value=it},Modifier.fillMaxWidth(),label={Text(mwText(language,"Catégorie","Category","Catégorie"))})
        OutlinedTextField(subject.value,{subject.value=it},Modifier.fillMaxWidth(),label={Text(mwText(language,"Sujet","Subject","Likambo"))})
        OutlinedTextField(message.value,{message.value=it},Modifier.fillMaxWidth().heightIn(min=130.dp),label={Text("Description")})
        // The button is disabled once four items are held, matching the cap applied in the picker
        // callback.
        OutlinedButton({picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))},enabled=media.value.size<4){Icon(Icons.Default.AddPhotoAlternate,null);Spacer(Modifier.width(6.dp));Text(mwText(language,"Choisir dans Photos / Galerie","Choose from Photos / Gallery","Pona na Photos / Galerie"))}
        // Removing by index drops one item and keeps the rest in order.
        PendingMediaRow(media.value){i->media.value=media.value.filterIndexed{x,_->x!=i}}
        error.value?.let{Text(it,color=MaterialTheme.colorScheme.error)}
        // Sending needs no send in flight, a trimmed subject of at least 3 characters and a
        // trimmed message of at least 5; the category is not checked. Example: a subject of "  ab
        // " trims to 2 characters and keeps the button disabled.
        Button(onClick={scope.launch(block=NewSupportCaseSender(sending,error,repository,category,subject,message,media,onDone,language))},Modifier.fillMaxWidth(),enabled=!sending.value&&subject.value.trim().length>=3&&message.value.trim().length>=5){Text(mwText(language,"Envoyer la demande","Send request","Tinda demande"))}
    }
}

@Composable
fun SupportConversation(language:String,repository:SupportRepository,supportCase:FenletixSupportCase){
    val scope=rememberCoroutineScope();val context=LocalContext.current;val messages=remember{mutableStateOf<List<FenletixSupportMessage>>(emptyList())};val attachments=remember{mutableStateOf<List<FenletixSupportAttachment>>(emptyList())};val signedUrls=remember{mutableStateOf<Map<String,String>>(emptyMap())};val draft=remember{mutableStateOf("")};val media=remember{mutableStateOf(emptyList<FenletixPendingSupportMedia>())};val loading=remember{mutableStateOf(true)};val sending=remember{mutableStateOf(false)};val error=remember{mutableStateOf<String?>(null)}
    // Same rule as the new-case picker: at most four per launch and four in total, with rejected
    // items dropped.
    val picker=rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(4)){uris->media.value=(media.value+uris.mapNotNull{supportMedia(context,it)}).take(4)}
    // Keyed on the case id, so the thread reloads if a different case is shown by the same
    // composable.
    LaunchedEffect(supportCase.id){reloadConversation(loading,repository,supportCase,messages,attachments,signedUrls)}
    // fillMaxHeight(.92f) gives the column a bounded height, so the weighted message list has
    // space to fill between the header and the reply row.
    Column(Modifier.fillMaxWidth().fillMaxHeight(.92f).padding(20.dp).imePadding()){
        Text(supportCase.subject,fontSize=22.sp,fontWeight=FontWeight.Bold);Text("${supportCase.caseNumber} • ${supportStatus(language, supportCase.status)}",fontSize=12.sp);Spacer(Modifier.height(12.dp))
        if(loading.value)LinearProgressIndicator(Modifier.fillMaxWidth())
        // The user's own messages (sender kind "customer") sit at the end, the others at the start.
        val thread=messages.value
        // Messages are keyed by id, and the list takes whatever height is left between the header
        // and the reply controls.
        LazyColumn(Modifier.weight(1f),verticalArrangement=Arrangement.spacedBy(9.dp)){items(thread.size,key=SupportConversationItemKeys({it.id},thread),contentType=SupportConversationItemContentTypes(SupportConversationItemNullContentType,thread)){SupportConversationItemContent(thread,attachments,language,signedUrls)(this,it)}}
        // For a closed case the pending media, the error text and the reply row are all left out,
        // and only the thread is shown.
        if(supportCase.status!="closed"){PendingMediaRow(media.value){i->media.value=media.value.filterIndexed{x,_->x!=i}}
        error.value?.let{Text(it,color=MaterialTheme.colorScheme.error)}
        // The draft and media are cleared, and the thread reloaded, only when the reply succeeds.
        Row(verticalAlignment=Alignment.CenterVertically){IconButton({picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))},enabled=media.value.size<4){Icon(Icons.Default.AddPhotoAlternate,null)};OutlinedTextField(draft.value,{draft.value=it},Modifier.weight(1f),placeholder={Text(mwText(language,"Votre message…","Your message…","Message na yo…"))});IconButton({scope.launch(block=SupportConversationSend(sending,error,draft,repository,supportCase,language,media,loading,messages,attachments,signedUrls))},enabled=!sending.value&&(draft.value.isNotBlank()||media.value.isNotEmpty())){Icon(Icons.Default.Send,null)}}
        }
        // This spacer sits outside the status check, so it is added whether or not the case is
        // closed.
        Spacer(Modifier.height(10.dp))
    }
}
