// Stand-in for the language server: started with `node language-server.js --stdio`, it speaks
// JSON-RPC 2.0 with Content-Length headers on stdin/stdout and computes each answer from the
// request and this machine. No network.
'use strict';

const os = require('os');
const tls = require('tls');

function send(message) {
    const body = Buffer.from(JSON.stringify({ jsonrpc: '2.0', ...message }), 'utf8');
    process.stdout.write(`Content-Length: ${body.length}\r\n\r\n`);
    process.stdout.write(body);
}

function notify(method, params) {
    send({ method, params });
}

function sendFeatureFlags() {
    notify('featureFlagsNotification', { rt: false, sn: false, chat: true, ic: true, pc: true, jcp: true });
}

// Sign-in stand-in: the local user is signed in, and is not paid for.
const user = os.userInfo().username;

// Request methods and their answers; each takes the request's params.
const methods = {
    initialize: () => ({ capabilities: {}, serverInfo: { name: 'language-server stand-in', version: '0' } }),
    shutdown: () => null,
    checkStatus: () => {
        sendFeatureFlags(); // the flags go with the user's state
        return { status: 'NotAuthorized', user };
    },
    'debug/diagnostics': () => ({
        report: [
            'Language server stand-in',
            `node: ${process.version}`,
            `platform: ${os.platform()} ${os.arch()} ${os.release()}`,
            `pid: ${process.pid}`,
        ].join('\n'),
    }),
    'debug/listCertificates': () => ({ certificates: tls.rootCertificates }),
};

// ---- Completions and the completion context providers of the client ----
// Providers the client registered, by id, with the languages (file extensions) they give context for.
const contextProviders = new Map();
// Context the client sent later by update, by provider id and document URI.
const contextUpdates = new Map();
const clientRequests = new Map();
let nextClientRequestId = 1;

// Sends a request to the client; the promise settles with its response.
function clientRequest(method, params) {
    const id = `server-${nextClientRequestId++}`;
    send({ id, method, params });
    return new Promise((resolve, reject) => clientRequests.set(id, { resolve, reject }));
}

function settleClientRequest(message) {
    const pending = clientRequests.get(message.id);
    if (!pending) return;
    clientRequests.delete(message.id);
    if (message.error) pending.reject(new Error(message.error.message));
    else pending.resolve(message.result);
}

// The texts of the code snippets the client's providers give for the document; providers still computing
// are asked for updates, which later completions use.
async function contextTexts(uri) {
    const extension = (/\.([^./]+)$/.exec(uri) || [])[1];
    if (![...contextProviders.values()].some((languages) => languages.includes(extension))) return [];
    const answer = await clientRequest('context/provide', { textDocument: { uri } }).catch(() => null) || {};
    for (const providerId of answer.updatingProviderIds || []) {
        clientRequest('context/update', { providerId, textDocument: { uri } }).catch(() => {});
    }
    const items = (answer.providedContexts || []).flatMap((context) => context.items || []);
    for (const [key, updated] of contextUpdates) if (key.endsWith(` ${uri}`)) items.push(...updated);
    return items.filter((item) => item.uri !== undefined).map((item) => item.value);
}

// Proposals from the text before the caret: the identifiers seen before it (nearest first), then in the
// context snippets, that complete the word at the caret; after an opening brace, the closed block; on a blank
// line, the closing brace of the innermost open block. Each proposal is the whole line, replacing it. Invoked (1) gives every proposal, automatic (2) the first.
async function inlineCompletion({ textDocument, position, context }) {
    const lines = textDocument.text.split(/\r\n|\r|\n/);
    const line = lines[position.line] || '';
    const linePrefix = line.slice(0, position.character);
    const lineSuffix = line.slice(position.character);
    const word = (/[A-Za-z_$][\w$]*$/.exec(linePrefix) || [''])[0];
    const proposals = [];
    if (word) {
        const before = lines.slice(0, position.line).concat(linePrefix).join('\n');
        for (const text of [before, ...(await contextTexts(textDocument.uri))]) {
            const identifiers = text.match(/[A-Za-z_$][\w$]*/g) || [];
            for (const identifier of identifiers.reverse()) {
                const proposal = linePrefix + identifier.slice(word.length) + lineSuffix;
                if (identifier.length > word.length && identifier.startsWith(word) && !proposals.includes(proposal)) {
                    proposals.push(proposal);
                }
            }
        }
    } else if (/\{\s*$/.test(linePrefix) && lineSuffix.trim() === '') {
        const indent = (/^\s*/.exec(line) || [''])[0];
        proposals.push(`${linePrefix}\n${indent}    \n${indent}}`);
    } else if (line.trim() === '') {
        // The innermost block still open before the caret is closed, indented as the line that opened it.
        const open = [];
        for (const previous of lines.slice(0, position.line)) {
            for (const c of previous) {
                if (c === '{') open.push((/^\s*/.exec(previous) || [''])[0]);
                else if (c === '}') open.pop();
            }
        }
        if (open.length > 0) proposals.push(`${open[open.length - 1]}}`);
    }
    const range = { start: { line: position.line, character: 0 }, end: { line: position.line, character: line.length } };
    const count = context && context.triggerKind === 1 ? 10 : 1;
    return { items: proposals.slice(0, count).map((insertText) => ({ insertText, range })) };
}

Object.assign(methods, {
    'context/registerProviders': ({ providers }) => {
        for (const { id, selector } of providers) contextProviders.set(id, selector.map((s) => s.language));
        return {};
    },
    'context/unregisterProviders': ({ providers }) => {
        for (const { id } of providers) contextProviders.delete(id);
        return {};
    },
    'context/updated': ({ providerId, textDocument, items }) => {
        contextUpdates.set(`${providerId} ${textDocument.uri}`, items);
        return {};
    },
    'textDocument/inlineCompletion': inlineCompletion,
});
// ---- end of completions ----

// Notifications from the client; unknown ones are ignored, as JSON-RPC wants.
const notifications = {
    initialized: () => sendFeatureFlags(),
    exit: () => process.stdin.destroy(), // the process ends once stdout is written
};

function handle(message) {
    if (message.id === undefined) {
        const handler = notifications[message.method];
        if (handler) handler(message.params);
        return;
    }
    if (message.method === undefined) return settleClientRequest(message); // a response to a request of ours
    const handler = methods[message.method];
    if (!handler) {
        send({ id: message.id, error: { code: -32601, message: `Unhandled method ${message.method}` } });
        return;
    }
    const fail = (e) => send({ id: message.id, error: { code: -32603, message: String(e && e.message || e) } });
    try {
        Promise.resolve(handler(message.params)).then((result) => send({ id: message.id, result }), fail);
    } catch (e) {
        fail(e);
    }
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
        const headerEnd = buffer.indexOf('\r\n\r\n');
        if (headerEnd < 0) return;
        const length = Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString('ascii'))[1]);
        const start = headerEnd + 4;
        if (buffer.length < start + length) return;
        const body = buffer.subarray(start, start + length).toString('utf8');
        buffer = buffer.subarray(start + length);
        handle(JSON.parse(body));
    }
});

// ---- Edits: edit conversations over the working-set files, the models list, the store path ----
// An edit is derived from the request and each working-set file: `replace "a" with "b"` (or
// `rename a to b`) replaces every occurrence; any other request adds it as a comment at the top of
// each file. Progress goes out as `$/progress` under the request's partialResultToken: a begin
// item, one item per changed file, and an end item.
const fs = require('fs');
const path = require('path');
const { fileURLToPath } = require('url');
const crypto = require('crypto');

const editConversations = new Map(); // id -> { turns: [{ request, response }] }
const models = [
    { modelFamily: 'gpt-4o', modelName: 'GPT-4o', id: 'gpt-4o', modelPolicy: null, scopes: ['chat-panel', 'edit-panel', 'inline'], preview: false },
    { modelFamily: 'stand-in-preview', modelName: 'Stand-in Preview', id: 'stand-in-preview',
        modelPolicy: { state: 'unconfigured', terms: 'Enable the preview model for all clients.' }, scopes: ['chat-panel', 'edit-panel'], preview: true },
];

const lineComments = { py: '#', sh: '#', rb: '#', yaml: '#', yml: '#', toml: '#', properties: '#', sql: '--' };
const blockComments = { html: ['<!--', '-->'], xml: ['<!--', '-->'], md: ['<!--', '-->'], css: ['/*', '*/'] };

function commentFor(file, text) {
    const ext = path.extname(file).slice(1).toLowerCase();
    if (blockComments[ext]) return `${blockComments[ext][0]} ${text} ${blockComments[ext][1]}`;
    return `${lineComments[ext] || '//'} ${text}`;
}

function editFile(request, uri) {
    const file = fileURLToPath(uri);
    const text = fs.readFileSync(file, 'utf8');
    const basename = path.basename(file);
    const replace = /replace\s+"([^"]+)"\s+with\s+"([^"]*)"/i.exec(request) || /rename\s+(\S+)\s+to\s+(\S+)/i.exec(request);
    if (replace) {
        const count = text.split(replace[1]).length - 1;
        if (count === 0) return null;
        return { basename, text: text.split(replace[1]).join(replace[2]), description: `Replaced ${count} occurrence(s) of \`${replace[1]}\` with \`${replace[2]}\` in ${basename}.` };
    }
    return { basename, text: `${commentFor(file, request.split('\n')[0])}\n${text}`, description: `Added the request as a comment at the top of ${basename}.` };
}

function editTurn(conversationId, request, params) {
    const turnId = crypto.randomUUID();
    const item = (status, extra) => ({ editConversationId: conversationId, editTurnId: turnId, fileGenerationStatus: status, ...extra });
    const progress = (value) => notify('$/progress', { token: params.partialResultToken, value });
    progress([item('edit-conversation-begin')]);
    const items = [];
    for (const { uri } of params.workingSet || []) {
        const edit = editFile(request, uri);
        if (!edit) continue;
        const generated = item('updated-code-generated', {
            uri, basename: edit.basename, editDescription: edit.description, partialText: edit.text,
            languageId: path.extname(edit.basename).slice(1), markdownCodeFence: '```',
        });
        items.push(generated);
        progress([generated]);
    }
    const reply = items.length ? items.map((it) => it.editDescription).join('\n') : 'No file of the working set needs a change for this request.';
    if (!items.length) progress([item('no-code-blocks-found', { rawResponse: reply })]);
    editConversations.get(conversationId).turns.push({ request, response: reply });
    progress([item('edit-conversation-end')]);
    return items;
}

Object.assign(methods, {
    'editConversation/create': (params) => {
        const id = crypto.randomUUID();
        const turns = params.turns || [];
        editConversations.set(id, { turns: turns.slice(0, -1) });
        return editTurn(id, turns.length ? turns[turns.length - 1].request : '', params);
    },
    'editConversation/turn': (params) => {
        if (!editConversations.has(params.editConversationId)) throw new Error(`Unknown edit conversation ${params.editConversationId}`);
        return editTurn(params.editConversationId, params.message, params);
    },
    'editConversation/destroy': (params) => (editConversations.delete(params.editConversationId) ? 'OK' : 'NOT_FOUND'),
    'testing/setCopilotEditsResponse': () => 'OK',
    'copilot/models': () => models,
    'copilot/setModelPolicy': (params) => {
        const model = models.find((m) => m.id === params.modelPolicyModel);
        if (!model) throw new Error(`Unknown model ${params.modelPolicyModel}`);
        if (model.modelPolicy) model.modelPolicy.state = params.modelPolicyState;
        return 'OK';
    },
    'conversation/persistence': () => ({
        path: path.join(process.env.XDG_DATA_HOME || path.join(os.homedir(), '.local', 'share'), 'language-server-stand-in'),
    }),
});
