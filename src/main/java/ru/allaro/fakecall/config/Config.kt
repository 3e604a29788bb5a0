/*
 * Loads the app settings once from the bundled settings.json asset into a process-wide singleton:
 * name, call view, theme colors, background image and contact list. init parses the JSON into
 * settings first, because readContactList reads that shared object. copyByLink copies each
 * contact's image and voice assets into the image and audio directories, and the contact keeps
 * only the asset path. If parsing fails with an IOException or JSONException, initFinished stays
 * false, so a later init call retries, while any fields set before the failure keep their values.
 */
package ru.allaro.fakecall.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.warn
import org.json.JSONException
import org.json.JSONObject

import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.util.copyFile
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

object Config : AnkoLogger {
    /**
     * Parsed root object; valid only after init assigns it, and readContactList depends on it.
     */
    private lateinit var settings: JSONObject

    lateinit var appName: String
    var backgroundImage: Drawable? = null
    lateinit var contactList: ArrayList<Contact>
    var primaryColor = 0
    var accentColor = 0
    var primaryDarkColor = 0
    lateinit var callView: String


    /**
     * Set only after every step of init succeeds, so only a completed load blocks later calls.
     */
    private var initFinished = false

    /**
     * Чтение настроечного файла и проверка обязательных констант приложения
     */
    fun init(context: Context) {
        if (initFinished) return
        try {
            val jsonText = loadSettings(context)
            settings = JSONObject(jsonText)
            appName = settings.getString("name")
            callView = settings.getString("callView")
            val jsonTheme = settings.getJSONObject("themeColors")
            primaryColor = readColor(jsonTheme, "colorPrimary")
            primaryDarkColor = readColor(jsonTheme, "colorPrimaryDark")
            accentColor = readColor(jsonTheme, "colorAccent")
            // The uploaded_data subfolders are created in both media directories before any
            // contact media is copied.
            File(getImageDir(), "uploaded_data").mkdirs()
            File(getAudioDir(), "uploaded_data").mkdirs()
            contactList = readContactList(context)
            // getString throws JSONException when the key is absent, so the key must exist; an
            // empty value gives a null background in createDrawable.
            val backgroundUrl = settings.getString("backgroundImage")
            backgroundImage = createDrawable(context, backgroundUrl)
            initFinished = true
        } catch (e: IOException) {
            warn("JSON parse error")
            e.printStackTrace()
        } catch (e: JSONException) {
            warn("JSON parse error")
            e.printStackTrace()
        }

    }

    /**
     * Загрузка изображения фона
     */
    private fun createDrawable(context: Context, link: String): Drawable? {
        var result: Drawable? = null
        if (link != "") {
            try {
                val image = context.assets.open(link)
                // use closes the asset stream once decoding finishes.
                val bitmap = image.use { BitmapFactory.decodeStream(it) }!!
                // DENSITY_NONE keeps the bitmap from being rescaled by screen density when drawn.
                bitmap.density = Bitmap.DENSITY_NONE
                result = BitmapDrawable(context.resources, bitmap)
            } catch (e: FileNotFoundException) {
                Log.d("Config", "Image $link not found")
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Чтение настроек из файла и создание списка контактов
     *
     * @return список контактов
     */
    private fun readContactList(context: Context): ArrayList<Contact> {
        val contacts = ArrayList<Contact>()
        val jsonContacts = settings.getJSONArray("contacts")
        // Every entry needs name, number, imageUrl and voiceUrl keys, because a missing one throws
        // JSONException up to init.
        for (i in 0 until jsonContacts.length()) {
            val jsonObj = jsonContacts.getJSONObject(i)
            val contact = Contact(
                name = jsonObj.getString("name"),
                number = jsonObj.getString("number")
            )

            // Holds the asset-relative path, or null when the link is empty or the asset is
            // missing.
            contact.imageUrl =
                    copyByLink(context, jsonObj.getString("imageUrl"), true)
            contact.soundUrl =
                    copyByLink(context, jsonObj.getString("voiceUrl"), false)
            contacts.add(contact)
        }
        return contacts
    }

    /**
     * Копирует файл из apk во внутреннюю память
     *
     * @param link     ссыль на файл
     * @param isImage  если true, то копируем как настройку для изображения, иначе как
     * звук
     */
    private fun copyByLink(context: Context, link: String?,
                           isImage: Boolean): String? {
        try {
            // A null or empty link copies nothing and returns null.
            if (link != null && !link.isEmpty()) {
                val inputStream = context.assets.open(link)
                // The copy keeps the link's relative name, so "a.png" goes to getImageDir()/a.png.
                val outFile = File(if (isImage) getImageDir() else getAudioDir(), link)
                copyFile(inputStream, outFile)
                return link
            }
        } catch (e: FileNotFoundException) {
            // Only a missing asset is handled here; other IOExceptions from open propagate to
            // init.
            Log.w("Config", e)
        }

        return null
    }

    /**
     * Чтение цвета из JSONObject и проверка на формат
     *
     * @return цвет
     */
    private fun readColor(jsonTheme: JSONObject, name: String): Int {
        val colorString = jsonTheme.getString(name)
        if (colorString != null && colorString != "") {
            // A leading # is added when missing, so "3F51B5" and "#3F51B5" parse the same, and an
            // empty value yields 0.
            val str = if (colorString.startsWith("#")) colorString else "#$colorString"
            return Color.parseColor(str)
        }
        return 0
    }

    private fun loadSettings(context: Context): String {
        context.assets.open("settings.json").use { input ->
            val buffer = ByteArray(input.available())
            input.read(buffer)
            return String(buffer, Charsets.UTF_8)
        }
    }
}
